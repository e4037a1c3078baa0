package com.a9.cloudsearch.sdf.analysis;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A field statistics class represents a collection of samples for a given
 * field. The statistics are maintained incrementally, up to a maximum
 * number of collected values.
 */
public class FieldStatistics {

    private static final Logger LOG = Logger.getLogger(FieldStatistics.class);
    private static final int MAX_VALUES_TO_COLLECT = 1000000;
    private long nValues = 0;
    private long totalValueLength = 0l;
    private int longest = 0;
    private final Map<Integer, Long> valueCounts;
    private boolean isAllInt = true;
    public FieldStatistics() {
        valueCounts = new Hashtable<Integer, Long>();
    }

    /**
     * Return the total number of values added.
     * @return an integer >= 0.
     */
    public final long getTotalCount() {
        return nValues;
    }

    /**
     * Return the number of unique str values hashed.
     * @return an integer >= 0.
     */
    public final long getUniqueCount() {
        return valueCounts.size();
    }

    /**
     * Return the total sum of the lengths of all values hashed for this field.
     * @return the total string length of all values.
     */
    public final long getTotalValueLength() {
        return (this.totalValueLength);
    }

    /**
     * Has this field's contents all been integers?
     * @return true if this field contains integers.
     */
    public final boolean getIsAllInt() {
        return (!getIsAllEmpty() && this.isAllInt);
    }

    /**
     * Has this field's contents all been empty?
     * @return true if this field's contents aren't interesting.
     */
    public final boolean getIsAllEmpty() {
        return (this.longest == 0);
    }

    /**
     * Return the length of the longest string sampled.
     * @return the length of the longest member string.
     */
    public final int getLongestLength() {
        return (this.longest);
    }

    /**
     * Add a value to this field.
     * @param str the value to be hashed as an occurrence of this field.
     */
    public final void addOccurrence(String str) {
        if (this.nValues > MAX_VALUES_TO_COLLECT) return;
        this.nValues += 1;
        String trimVal = str.trim();
        this.totalValueLength += trimVal.length();

        Integer mapKey = trimVal.hashCode();
        Long val;
        if ((val = this.valueCounts.get(mapKey)) != null) {
            if (val < Long.MAX_VALUE) {
                this.valueCounts.put(mapKey, val + 1l);
            }
            else {
                LOG.warn("Exceeded maximum count for unique values");
            }
        }
        else {
            this.valueCounts.put(mapKey, 1l);
        }
        // Is this field integer?
        if (this.isAllInt && (!trimVal.matches("[0-9]*"))) {
            this.isAllInt = false;
        }
        // Is this field the longest seen yet?
        if (trimVal.length() > this.longest) {
            this.longest = trimVal.length();
        }
    }

    /**
     * Return a serialization of this object.
     * @return a text formatted version of this object.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FieldStatistics: n samples =").append(nValues).append(" ").append("unique samples =").append(getUniqueCount()).append(" ").
                append("longest=").append(this.longest).append(" ").append("total length").append(this.totalValueLength).append(" ").
                append("mean length=").append((float) this.totalValueLength / this.nValues).
                append("unique / total=").append(((double) getUniqueCount() / getTotalCount()));
        return (sb.toString());
    }
}
