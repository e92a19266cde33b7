/*
 * An immutable prize pairing an id with a title, both set once.
 */
package cn.peldarel.chatroom.network.data;

public class PrizeVo {
    public final String id;
    public final String title;

    public PrizeVo(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
