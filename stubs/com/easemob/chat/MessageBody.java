// Stand-in for the Easemob chat SDK 2.x (its server can't be had): the base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
