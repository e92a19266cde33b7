package cn.peldarel.sweetcone.data;

/** A section header row of the item list; its name is the section's title. */
public class MallItemTitle extends MallItem {
}
