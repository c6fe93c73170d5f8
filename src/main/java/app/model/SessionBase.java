/*
 * Base for sessions that stamps each instance at construction with a type, a start second and two
 * identifiers.
 */
package app.model;

import java.util.Random;
import java.util.UUID;

public abstract class SessionBase {

    protected int randomId;

    protected long startTime;       // unit second

    protected int type;

    protected int uuidHash;

    public SessionBase(int type) {
        this(type, 3600);
    }

    public SessionBase(int type, long endIn) {
        this.type = type;
        // Epoch milliseconds divided by 1000, truncated to whole seconds.
        this.startTime = System.currentTimeMillis() / 1000;

        // Seeded from the clock, so instances made in the same millisecond get the same randomId;
        // uuidHash comes from a fresh random UUID instead.
        Random rnd = new Random(System.currentTimeMillis());
        this.randomId = Math.abs(rnd.nextInt());

        UUID uuid = UUID.randomUUID();
        this.uuidHash = uuid.hashCode();
    }

    public int getRandomId() {
        return randomId;
    }

    public int getUuidHash() {
        return uuidHash;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }
}
