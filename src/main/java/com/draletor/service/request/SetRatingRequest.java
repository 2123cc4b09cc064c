/*
 * Carries four integer ratings, a comment and a driver uid for one order id, plus the inherited
 * client fields.
 */
package com.draletor.service.request;

public class SetRatingRequest extends BaseRequest {
    public int OrderId;
    public int DriverRating;
    public int TaxisRating;
    public int PerformerRating;
    public int SysRating;
    public String Comment;
    public String DriverUid;
}
