/*
 * A serializable holder for a single public ConfData field, conf.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class StategyData implements Serializable {
    public ConfData conf;
}
