/*
 * One PointsResponse entry; points, bonus and price stay strings, so no arithmetic is done on them
 * here.
 */
package models;

/**
 * A point package on sale: server id, Play product id, and the points, bonus and price (yen) as
 * display text.
 */
public class PointPurchase {
    public int id;
    public String productId;
    public String points;
    public String bonus;
    public String price;
}
