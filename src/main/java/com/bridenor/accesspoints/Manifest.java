package com.bridenor.accesspoints;

public final class Manifest {

	public static final class permission {
		/**
		 * Prefix for every permission name here, so MAPS_RECEIVE is BASE followed by
		 * .permission.MAPS_RECEIVE.
		 */
		private static final String BASE = "uk.co.komododigital.bridenor";

		/** Permission defined to grant access to Map V2 receive data from Google Maps. */
		public static final String MAPS_RECEIVE = BASE + ".permission.MAPS_RECEIVE";
	}
}
