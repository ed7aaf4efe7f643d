/*
 * A sorted map whose keys compare with String.CASE_INSENSITIVE_ORDER, so "Content-Type" and
 * "content-type" reach one entry. The spelling first put is the one kept.
 */
package org.mockserver.templates.engine.model;

import java.util.List;
import java.util.TreeMap;

/**
 * Header values by header name, where names compare case-insensitively.
 */
public class CaseInsensitiveHeaderMap extends TreeMap<String, List<String>> {

    public CaseInsensitiveHeaderMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

}
