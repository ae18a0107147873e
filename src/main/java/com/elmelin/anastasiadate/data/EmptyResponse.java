package com.elmelin.anastasiadate.data;

/**
 * Body of an answer that carries no data; only its status code matters.
 */
public class EmptyResponse {
}
