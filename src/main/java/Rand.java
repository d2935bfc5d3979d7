/*
 * Shares one java.util.Random, so every caller draws from the same sequence.
 */
import java.util.Random;

public final class Rand {

    private static final Random random = new Random();

    /** Uniform in 0..n-1. */
    public static int next(int n) {
        return random.nextInt(n);
    }
}
