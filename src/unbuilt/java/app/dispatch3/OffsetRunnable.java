/*
 * Runnable that calls one of two f36 methods with a stored count and offset. Each constructor
 * fixes kind itself, so the parameter order chosen at construction decides which method runs.
 */
package app.dispatch3;

import yads.f36;

public final class OffsetRunnable implements Runnable {
    public final int kind;
    public final f36 target;
    public final int count;
    public final long offset;

    /**
     * The (int, long) order sets kind 0, so run calls b(count, offset).
     */
    public OffsetRunnable(f36 bufferWriter, int i, long j) {
        this.kind = 0;
        this.target = bufferWriter;
        this.count = i;
        this.offset = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.b(this.count, this.offset);
                return;
            default:
                f36 bufferWriter = this.target;
                long j = this.offset;
                int i = this.count;
                bufferWriter.a(j, i);
                return;
        }
    }

    /**
     * The (long, int) order sets kind 1, so run calls a(offset, count).
     */
    public OffsetRunnable(f36 bufferWriter, long j, int i) {
        this.kind = 1;
        this.target = bufferWriter;
        this.offset = j;
        this.count = i;
    }
}
