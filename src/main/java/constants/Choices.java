/*
 * Fixed label lists for the register form, read by position. Inserting or reordering entries
 * changes which id, or which coordinates, a choice maps to.
 */
package constants;

/**
 * Choice lists of the register form. PLACES is read by the same index as RegisterActivity's
 * latitude and longitude lists.
 */
public final class Choices {

    /**
     * Index + 1 is the gender id sent to the server.
     */
    public static final String[] GENDERS = {"男性", "女性"};

    public static final String[] BLOOD_TYPES = {"A型", "B型", "O型", "AB型"};

    /**
     * Prefectures plus a few entries for one city within a prefecture. Each entry needs a matching
     * latitude and longitude at the same index, so this list and those lists must stay the same
     * length.
     */
    public static final String[] PLACES = {
            "北海道",
            "青森県",
            "青森県(八戸)",
            "岩手県",
            "宮城県",
            "秋田県",
            "山形県",
            "福島県",
            "茨城県",
            "栃木県",
            "群馬県",
            "埼玉県",
            "千葉県",
            "東京都",
            "神奈川県",
            "新潟県",
            "富山県",
            "石川県",
            "福井県",
            "山梨県",
            "長野県",
            "岐阜県",
            "静岡県",
            "静岡県(浜松)",
            "愛知県",
            "三重県",
            "三重県(四日市)",
            "滋賀県",
            "京都府",
            "大阪府",
            "兵庫県",
            "奈良県",
            "和歌山県",
            "鳥取県",
            "島根県",
            "岡山県",
            "広島県",
            "山口県",
            "徳島県",
            "香川県",
            "愛媛県",
            "高知県",
            "福岡県",
            "佐賀県",
            "長崎県",
            "熊本県",
            "大分県",
            "宮崎県",
            "鹿児島県",
            "沖縄県"
    };
}
