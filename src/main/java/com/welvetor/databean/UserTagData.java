/*
 * A user tag: a name plus a boxed id and refCounter that can be null.
 */
package com.welvetor.databean;

public class UserTagData {
    public Integer id;
    public String name;
    public Integer refCounter;
}
