// Stand-in for Baidu Map SDK's MKSuggestionResult: place-name suggestions.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKSuggestionResult {
    public static class MKSuggestionInfo {
        public String city;
        public String key;
    }

    final List<MKSuggestionInfo> mList = new ArrayList<MKSuggestionInfo>();

    public int getSuggestionNum() {
        return mList.size();
    }

    public MKSuggestionInfo getSuggestion(int index) {
        return mList.get(index);
    }
}
