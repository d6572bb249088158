// Stand-in for the Getui push SDK's pass-through message (a type only; none ever arrives).
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
