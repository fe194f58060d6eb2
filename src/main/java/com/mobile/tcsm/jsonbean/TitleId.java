package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/communitytitle/add. Only the result code is read, so it is the OneResult
 * shape.
 */
public class TitleId extends OneResult {
}
