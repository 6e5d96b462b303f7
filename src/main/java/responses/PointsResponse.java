/*
 * points starts empty, so an answer without it lists no packages rather than null.
 */
package responses;

import java.util.ArrayList;

import models.PointPurchase;

/**
 * The point packages on sale.
 */
public class PointsResponse extends ApiResponse {
    public ArrayList<PointPurchase> points = new ArrayList<>();
}
