// Stand-in for the host platform (kd.bos): a query condition "field op value" (and-ed with others), evaluated against stored objects.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private static final Pattern TERM = Pattern.compile(
            "\\s*([\\w.]+)\\s*(<>|!=|>=|<=|=|>|<|(?i:not\\s+in|in|not\\s+like|like))\\s*(\\?|\\(\\s*\\?\\s*\\))\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /** cp: =, !=, <>, >, >=, <, <=, in, not in, like, not like (value of in: a collection or array). */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().replaceAll("\\s+", " ").toLowerCase();
        this.value = value;
    }

    /** Parses "a = ? and b in (?) and ...": each term is "field op ?", the params fill the ? in order. */
    public static QFilter of(String expression, Object... params) {
        QFilter first = null;
        int i = 0;
        for (String term : expression.trim().split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches() || params == null || i >= params.length) {
                throw new IllegalArgumentException("Cannot read filter term '" + term + "' of: " + expression);
            }
            QFilter f = new QFilter(m.group(1), m.group(2), params[i++]);
            if (first == null) {
                first = f;
            } else {
                first.and(f);
            }
        }
        return first;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(f -> text.append(" and ").append(f));
        return text.toString();
    }

    /** Whether the object's field meets this condition and every and-ed one. */
    public boolean matches(DynamicObject obj) {
        for (QFilter f : ands) {
            if (!f.matches(obj)) {
                return false;
            }
        }
        Object actual = obj.get(property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "in":
                return in(actual, value);
            case "not in":
                return !in(actual, value);
            case "like":
                return like(actual, value);
            case "not like":
                return !like(actual, value);
            default:
                throw new IllegalArgumentException("Unknown filter operator " + cp);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number || v instanceof String) {
            try {
                return new BigDecimal(v.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return a instanceof Date || b instanceof Date ? a.equals(b) : a.toString().equals(b.toString());
    }

    /** Nulls sort first; numbers by value, dates by time, anything else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean in(Object actual, Object values) {
        Collection<?> list;
        if (values instanceof Collection) {
            list = (Collection<?>) values;
        } else if (values != null && values.getClass().isArray()) {
            Object[] arr = new Object[Array.getLength(values)];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = Array.get(values, i);
            }
            list = Arrays.asList(arr);
        } else {
            list = Arrays.asList(values);
        }
        for (Object v : list) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    /** SQL like: % any run of characters, _ one character. */
    private static boolean like(Object actual, Object pattern) {
        actual = plain(actual);
        if (actual == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual.toString()).matches();
    }
}
