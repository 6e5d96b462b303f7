/*
 * Collects the fields for a purchase step and writes them as form fields in addParams. The fixed
 * user id and action type come first and the hash comes last. Between them, the action type picks
 * which extra fields go out.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class PurchaseRequest extends BaseRequest {

    /**
     * Read as 1 to 4 by addParams; any other value, including the unset 0, adds no extra fields.
     */
    private int actionType;
    private int pointId;
    private String payload;
    private String orderId;
    private String purchaseToken;
    private String purchasesDataList;

    public String getOrderId() {
        return this.orderId;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public String getPurchasesDataList() {
        return this.purchasesDataList;
    }

    public void setActionType(final int actionType) {
        this.actionType = actionType;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("action_type",
                String.valueOf(this.actionType));
        // Extra parameters depend on the action type
        switch (this.actionType) {
            case 1:
                formBody.add("point_id", String.valueOf(this.pointId));
                break;
            // With action type 2 the body reads user_id, action_type=2, payload, order_id,
            // purchase_token, hash, in that order.
            case 2:
                formBody.add("payload", this.payload);
                formBody.add("order_id", this.orderId);
                formBody.add("purchase_token", this.purchaseToken);
                break;
            case 3:
                formBody.add("payload", this.payload);
                break;
            case 4:
                formBody.add("purchases_data_list", this.purchasesDataList);
                break;
        }
        // The hash goes last for every action type and defaults to an empty string.
        formBody.add("hash", this.hash);
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public void setPointId(final int pointId) {
        this.pointId = pointId;
    }

    public void setPurchaseToken(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setPurchasesDataList(final String purchasesDataList) {
        this.purchasesDataList = purchasesDataList;
    }
}
