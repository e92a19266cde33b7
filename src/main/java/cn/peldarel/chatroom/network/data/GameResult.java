/*
 * A serializable carrier for a game's dial result, held as an int.
 */
package cn.peldarel.chatroom.network.data;

import java.io.Serializable;

public class GameResult implements Serializable {
    public int dialResult;
}
