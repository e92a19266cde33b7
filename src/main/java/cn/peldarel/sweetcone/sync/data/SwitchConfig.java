/*
 * Serializable holder of one public int flag, bolGameDial, with no logic.
 */
package cn.peldarel.sweetcone.sync.data;

import java.io.Serializable;

public class SwitchConfig implements Serializable {
    public int bolGameDial;
}
