/*
 * A serializable type with no fields, so instances carry no data.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class UserRightData implements Serializable {
}
