package cn.com.talvevo.android.ida.util.pki.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the filters in the order added. Past the last filter the ID is empty.
 */
public class DevFilterChainImpl implements DevFilterChain {

    private List<DeviceIDFilter> filters = new ArrayList<DeviceIDFilter>();
    private int pos = 0;

    public void add(DeviceIDFilter filter) {
        filters.add(filter);
    }

    @Override
    public String execute() {
        if (pos < filters.size()) {
            return filters.get(pos++).doFilter(this);
        }
        return "";
    }
}
