/*
 * Declares ResUtil as a subclass of DefaultResUtil with no members of its own.
 */
package com.htc.streamplayer;

public class ResUtil extends DefaultResUtil {
}
