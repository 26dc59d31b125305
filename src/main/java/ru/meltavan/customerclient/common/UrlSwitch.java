/*
 * Keeps a duplicate-free list of base URLs and a current index. addUrl appends a URL with a
 * trailing slash and makes it current, switchUrl moves to the next one and wraps around, and
 * getUrl returns the current one.
 */
package ru.meltavan.customerclient.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UrlSwitch
{
    private String m_urls[];
    private int    m_currentUrlIndex = 0;

    public UrlSwitch(String url)
    {
        m_urls = new String[]{url};
    }

    public void addUrl(String url)
    {
        // The constructor's URL is stored as given, so a duplicate is caught whether or not it has
        // a trailing slash.
        for (int i = 0; i < m_urls.length; ++i)
            if (m_urls[i].equals(url) || m_urls[i].equals(url + "/")) return;

        if(!url.endsWith("/"))
            url += "/";

        List<String> list = new ArrayList<>(Arrays.asList(m_urls));
        list.add(url);
        m_urls = list.toArray(new String[0]);
        // The newly added URL becomes the current one.
        m_currentUrlIndex = m_urls.length - 1;
    }

    public void switchUrl()
    {
        ++m_currentUrlIndex;
        // Wraps to the first URL, so with a single URL the index stays 0.
        if(m_currentUrlIndex >= m_urls.length) m_currentUrlIndex = 0;
    }

    public String getUrl()
    {
        return m_urls[m_currentUrlIndex];
    }

    public int countOfUrls()
    {
        return m_urls.length;
    }
}
