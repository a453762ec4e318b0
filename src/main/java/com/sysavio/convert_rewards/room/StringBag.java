package com.sysavio.convert_rewards.room;

/**
 * Six public strings; only first starts as an empty string, the rest start null.
 */
public class StringBag{
    public String first = "";
    public String second ;
    public String third ;
    public String fourth;
    public String fifth ;
    public String sixth ;
}
