/*
 * Frames keep the order they are given in, and CrashKit passes them top of stack first, as
 * getStackTrace returns them.
 */
package com.seldeto.report.crash.model;

public class ThreadData {
    public final String name;
    public final int threadId;
    public final Frame[] frames;

    public ThreadData(String name, int threadId, Frame[] frames) {
        this.name = name;
        this.threadId = threadId;
        this.frames = frames;
    }

    public static class Frame {
        /**
         * CrashKit sets programCounter and importance to 0 and puts the Java line number in
         * offset.
         */
        public final long programCounter;
        public final String symbol;
        public final String file;
        public final long offset;
        public final int importance;

        public Frame(long programCounter, String symbol, String file, long offset, int importance) {
            this.programCounter = programCounter;
            this.symbol = symbol;
            this.file = file;
            this.offset = offset;
            this.importance = importance;
        }
    }
}
