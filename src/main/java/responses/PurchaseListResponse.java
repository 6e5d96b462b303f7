/*
 * data is null when the answer has no data object; inside it tokens starts empty, so only payload
 * and hash can be null.
 */
package responses;

import java.util.ArrayList;

/**
 * Answer to postPurchase for every action type: checkout gives the payload, report and bulk report
 * give the new hash, bulk report also the purchase tokens to consume.
 */
public class PurchaseListResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public String payload;
        public String hash;
        public ArrayList<String> tokens = new ArrayList<>();
    }
}
