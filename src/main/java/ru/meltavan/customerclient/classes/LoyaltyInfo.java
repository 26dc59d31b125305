/*
 * Read-only holder of five strings, each exposed by a getter; nothing shown assigns them, so they
 * stay null unless set some other way.
 */
package ru.meltavan.customerclient.classes;

public class LoyaltyInfo
{
    private String head;
    private String urlq;

    public String getHead()
    {
        return head;
    }

    private String urlb;

    public String getUrlq()
    {
        return urlq;
    }

    public String getUrlb()
    {
        return urlb;
    }

    private String code;
    private String body;

    public String getCode()
    {return code;}

    public String getBody()
    {return body;}
}
