// Stand-in for the Baidu ApiStore SDK's request Parameters.
package com.baidu.apistore.sdk.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
