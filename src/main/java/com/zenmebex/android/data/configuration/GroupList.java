package com.zenmebex.android.data.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The term groups of a videos feature, as configured; a term's id is its terms._id row.
 */
public class GroupList extends ArrayList<GroupList.Group> {

    public static class Group {
        public long id;
        public String name;
        public List<Term> terms;
    }

    public static class Term {
        public long id;
        public String name;
    }
}
