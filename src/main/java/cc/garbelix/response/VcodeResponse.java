/*
 * Adds no fields, so only CommonResponse's result and message are read from the answer.
 */
package cc.garbelix.response;

public class VcodeResponse extends CommonResponse {
}
