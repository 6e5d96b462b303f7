/*
 * Holds search filters and writes all of them as form fields, together with the user id and page
 * number. Every filter starts at 0 and is always sent, so an unset filter goes out as 0 rather
 * than being left out.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class SearchRequest extends BaseRequest {

    /**
     * The gender and age getters share names with those the search dialog reads when pre-filling,
     * where 1 marks a checked gender and a value above 0 a set age.
     */
    private int genderMan = 0;
    private int genderWoman = 0;
    private int ageMin = 0;
    private int ageMax = 0;
    private int areaId = 0;

    public int getAgeMax() {
        return this.ageMax;
    }

    public int getAgeMin() {
        return this.ageMin;
    }

    public int getGenderMan() {
        return this.genderMan;
    }

    public int getGenderWoman() {
        return this.genderWoman;
    }

    public void setAgeMax(final int ageMax) {
        this.ageMax = ageMax;
    }

    public void setAgeMin(final int ageMin) {
        this.ageMin = ageMin;
    }

    public void setAreaId(final int areaId) {
        this.areaId = areaId;
    }

    public void setGenderMan(final int genderMan) {
        this.genderMan = genderMan;
    }

    public void setGenderWoman(final int genderWoman) {
        this.genderWoman = genderWoman;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("page_num", String.valueOf(this.pageNum));
        formBody.add("gender_man", String.valueOf(this.genderMan));
        formBody.add("gender_woman", String.valueOf(this.genderWoman));
        formBody.add("age_min", String.valueOf(this.ageMin));
        formBody.add("age_max", String.valueOf(this.ageMax));
        formBody.add("area_id", String.valueOf(this.areaId));
    }
}
