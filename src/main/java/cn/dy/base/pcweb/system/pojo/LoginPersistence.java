/*
 * Serializable holder of three public fields, with no accessors or logic.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

public class LoginPersistence implements Serializable  {
    public String id;
    public String t;
    public long lt;
}
