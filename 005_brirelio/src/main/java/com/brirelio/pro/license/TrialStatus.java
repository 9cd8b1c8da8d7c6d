package com.brirelio.pro.license;

import java.time.Duration;
import java.time.Instant;

/** The free trial's state at one moment, as read by {@link TrialService}. */
public final class TrialStatus {

    public enum State {
        /** Never started on this computer: it can be started. */
        AVAILABLE,
        /** Started and not yet ended. */
        ACTIVE,
        /** Ran its full length. */
        EXPIRED,
        /** Ended by a paid activation; it can't be started again. */
        CONSUMED,
        /** The stored record was altered, unreadable, or dated in the future. */
        INVALID
    }

    private final State state;
    private final Instant expiresAt;
    private final Instant readAt;

    TrialStatus(State state, Instant expiresAt, Instant readAt) {
        this.state = state;
        this.expiresAt = expiresAt;
        this.readAt = readAt;
    }

    public State state() {
        return state;
    }

    public boolean isActive() {
        return state == State.ACTIVE;
    }

    /** When the trial ends (or ended); the read time when it never started. */
    public Instant expiresAt() {
        return expiresAt != null ? expiresAt : readAt;
    }

    /** Time left from the read; zero unless active. */
    public Duration remaining() {
        return isActive() ? Duration.between(readAt, expiresAt) : Duration.ZERO;
    }

    /** Whole days left, a started day counting as one. */
    public long daysRemaining() {
        Duration left = remaining();
        return left.toDays() + (left.equals(Duration.ofDays(left.toDays())) ? 0 : 1);
    }

    /** Fixed English, for the command line: "3 days left" or "last day". */
    public String remainingText() {
        if (remaining().compareTo(Duration.ofDays(1)) < 0) {
            return "last day";
        }
        long days = daysRemaining();
        return days + (days == 1 ? " day left" : " days left");
    }
}
