package com.cisco.ccm.dbl;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A random GUID, the key (pkid) of a new record: 36 characters, hex digits in groups of 8-4-4-4-12.
 */
public class RandomGUID {
	private final String guid;

	/** secure: draw the bits from a SecureRandom rather than a plain random generator. */
	public RandomGUID(boolean secure) {
		Random random = secure ? new SecureRandom() : ThreadLocalRandom.current();
		guid = new UUID(random.nextLong(), random.nextLong()).toString();
	}

	public String toString() {
		return guid;
	}
}
