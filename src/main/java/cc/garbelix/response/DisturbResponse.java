/*
 * Adds no fields to the common envelope, so only result and message carry data.
 */
package cc.garbelix.response;

public class DisturbResponse extends CommonResponse {
}
