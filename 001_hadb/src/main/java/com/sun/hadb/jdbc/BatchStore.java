/*
 * Bundles the values kept for one batch entry: a parameter tuple, and LOB input streams with their
 * lengths in parallel arrays.
 */
package com.sun.hadb.jdbc;

import java.io.InputStream;

/**
 * Class to hold the parameter tuple and LOB streams in a batch.
 */
public class BatchStore {
    public BatchStore(ParameterTuple parameterTuple, InputStream[] lobstreams,
            long[] lobstreamlengths) {
        // The arrays are kept as given, so a caller's later changes to them show through the
        // getters.
        this.parameter_tuple = parameterTuple;
        this.lob_streams = lobstreams;
        this.lob_stream_lengths = lobstreamlengths;
    }

    public ParameterTuple getParameterTuple() {
        return parameter_tuple;
    }

    public InputStream[] getLobStreams() {
        return lob_streams;
    }

    public long[] getLobStreamLengths() {
        return lob_stream_lengths;
    }

    private ParameterTuple parameter_tuple;
    private InputStream[] lob_streams;
    private long[] lob_stream_lengths;
}
