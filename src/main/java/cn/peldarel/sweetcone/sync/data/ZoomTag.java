/*
 * Serializable type with no fields or methods of its own.
 */
package cn.peldarel.sweetcone.sync.data;

import java.io.Serializable;

public class ZoomTag implements Serializable {
}
