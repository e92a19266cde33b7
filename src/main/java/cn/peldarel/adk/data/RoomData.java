/*
 * An empty Serializable type with no fields.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class RoomData implements Serializable {
}
