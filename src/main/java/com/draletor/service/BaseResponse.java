/*
 * Generic reply envelope holding a typed payload, an error text and a status parsed by name.
 */
package com.draletor.service;

import com.draletor.service.model.ResponseStatusEnum;

public class BaseResponse<ContextType> {
	public ContextType Context;
	public String ErrorMessage;
	public ResponseStatusEnum Status;
}
