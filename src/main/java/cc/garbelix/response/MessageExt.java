/*
 * Declares no fields, so a serialized instance carries no state of its own.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class MessageExt implements Serializable {
}
