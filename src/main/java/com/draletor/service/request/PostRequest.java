package com.draletor.service.request;

/**
 * Интерфейс, описывающий запрос, отправляемый http методом post
 */
public interface PostRequest {

}
