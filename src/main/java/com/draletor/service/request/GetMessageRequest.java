/*
 * Adds message text and an IsHistory flag to the inherited client fields.
 */
package com.draletor.service.request;

public class GetMessageRequest extends BaseRequest {
    public String Text;
    public boolean IsHistory;
}
