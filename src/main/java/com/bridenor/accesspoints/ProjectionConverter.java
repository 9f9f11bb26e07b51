package com.bridenor.accesspoints;

/**
 * Conversion between projected coordinates and real world coordinates, 
 * for several common projections.
 */
public class ProjectionConverter {
	
	/**
	 * Metres per mile.
	 */
	public static final double METRES_PER_MILE = 1609.344;
	
	/**
	 * Predefined ellipsoids.
	 */
	private static final Ellipsoid[] ellipsoids = new Ellipsoid[] {
		new Ellipsoid(6377563.396, 6356256.909), 	// Airy 1830.
		new Ellipsoid(6377340.189, 6356034.447),	// Airy 1830 modified.
		new Ellipsoid(6378388.000, 6356911.946), 	// International 1924.
		new Ellipsoid(6378137.000, 6356752.3141)	// GRS80
	}; 
	
	// Predefined projections.
	static final Projection[] projections = new Projection[] {		
		new Projection(0.9996012717, 49, -2, 400000, -100000, EllipsoidType.ELLIPSOID_AIRY1830), 	// National grid.
		new Projection(1.000035, 53.5, -8, 200000, 250000, EllipsoidType.ELLIPSOID_AIRY1830_MODIFIED), // Irish grid.
		new Projection(0.9996, 0, -9, 500000, 0, EllipsoidType.ELLIPSOID_INTL1924),		// UTM 29.
		new Projection(0.9996, 0, -3, 500000, 0, EllipsoidType.ELLIPSOID_INTL1924),		// UTM 30.
		new Projection(0.9996, 0, 3, 500000, 0, EllipsoidType.ELLIPSOID_INTL1924)		// UTM 31.
	};
	
	public static enum EllipsoidType { 
		ELLIPSOID_AIRY1830, ELLIPSOID_AIRY1830_MODIFIED, ELLIPSOID_INTL1924, ELLIPSOID_GRS80
	};
	
	public static enum ProjectionType { 
		PROJECTION_NATIONAL_GRID, PROJECTION_IRISH_GRID, PROJECTION_UTM_29, PROJECTION_UTM_30, PROJECTION_UTM_31
	};
	
	/**
	 * A coordinate comprising latitude and longitude.
	 */
	public static class Coordinate {
		/**
		 * Both values are in degrees.
		 */
		double latitude, longitude;
		public Coordinate(double latitude, double longitude) {
			this.latitude = latitude; this.longitude = longitude;
		}
	}
	
	/**
	 * A grid reference.
	 */
	public static class GridReference {
		/**
		 * Both values are in metres on the projection's grid.
		 */
		double easting, northing;
		public GridReference(double easting, double northing) {
			this.easting = easting; this.northing = northing;
		}
	}
	
	/**
	 * Calculate the inverse tranverse mercator transformation of a grid reference,
	 * giving its latitude and longitude.
	 * @param projectionType One of the supported projection types.
	 * @param easting The easting of the grid reference.
	 * @param northing The northing of the grid reference.
	 * @return The latitude and longitude in degrees.
	 */
	static Coordinate calculateLocation(ProjectionType projectionType, double easting, double northing)	{

		Projection projection = ProjectionConverter.projectionForType(projectionType);
		Ellipsoid ellipsoid = ProjectionConverter.ellipsoid(projection.ellipsoid);
		
		final double a = ellipsoid.semiMajor, b = ellipsoid.semiMinor;
		final double F0 = projection.centralMeridianScale; // Scale factor on central meridian.
		final double N0 = projection.originNorthings, E0 = projection.originEastings; // True origin.
		final double phi0 = projection.originLatitude * (Math.PI / 180);
		final double lambda0 = projection.originLongitude * (Math.PI / 180); // True origin.
		// Third flattening; for Airy 1830, n = 21306.487 / 12733820.305 ≈ 0.001673.
		final double n = (a-b) / (a+b), n2 = n*n, n3 = Math.pow(n, 3);
		
		// Meridional arc.
		class MClass {
			/**
			 * Meridian arc length in grid metres from phi0 to phi, scaled by F0, so M(phi0) is 0.
			 */
			double M(double phi) {return b * F0 *(
					(1 + n + (5.0/4)*n2 + (5.0/4)*n3) * (phi-phi0) 
					- (3*n + 3*n2 + (21.0/8)*n3) * Math.sin(phi-phi0) * Math.cos(phi+phi0) 
					+ ((15.0/8)*n2 + (15.0/8)*n3) * Math.sin(2*(phi-phi0)) * Math.cos(2*(phi+phi0)) 
					- (35.0/24)*n3 * Math.sin(3*(phi-phi0)) * Math.cos(3*(phi+phi0))
					);}
		}
		MClass mClass = new MClass();
		// First guess treats the meridian as a circle of radius a·F0; the loop adds the remaining
		// arc error each pass.
		double phi = phi0 + (northing-N0)/(a*F0);
		
		// Refine the latitude until the meridional arc matches the northing to within 0.01 m, on
		// either side of the true origin.
		while (Math.abs(northing - N0 - mClass.M(phi)) >= 0.01) {
			// Each step converts the northing still unaccounted for into a latitude change.
			phi = phi + (northing - N0 - mClass.M(phi)) / (a*F0);
		}

		// First eccentricity squared; for Airy 1830 this is about 0.00667.
		double eSq = (a*a-b*b) / (a*a);
		// nu and rho include F0 so the series terms come out in grid metres.
		double nu = a * F0 * Math.pow(1-eSq*Math.sin(phi)*Math.sin(phi), -0.5);
		double rho = a*F0*(1-eSq) * Math.pow(1-eSq*Math.sin(phi)*Math.sin(phi), -1.5);
		double eta2 = nu / rho - 1;
		double VII = Math.tan(phi)/(2*rho*nu);
		double VIII = Math.tan(phi)/(24*rho*Math.pow(nu, 3)) 
				* (5 + 3*Math.pow(Math.tan(phi), 2) + eta2 - 9*Math.pow(Math.tan(phi), 2)*eta2);
		double IX = Math.tan(phi)/(720*rho*Math.pow(nu, 5)) 
				* (61 + 90*Math.pow(Math.tan(phi), 2) + 45*Math.pow(Math.tan(phi), 4));
		double X = 1/Math.cos(phi)/nu;
		double XI = 1/Math.cos(phi)/(6*Math.pow(nu, 3)) 
				* (nu/rho + 2*Math.pow(Math.tan(phi), 2));
		double XII = 1/Math.cos(phi)/(120*Math.pow(nu, 5)) 
				* (5 + 28*Math.pow(Math.tan(phi),2) + 24*Math.pow(Math.tan(phi),4));
		double XIIA = 1/Math.cos(phi)/(5040*Math.pow(nu, 7)) 
				* (61 + 662*Math.pow(Math.tan(phi), 2) + 1320*Math.pow(Math.tan(phi), 4) + 720*Math.pow(Math.tan(phi), 6));
		
		// The series is in powers of the distance from the false easting, and it loses accuracy as
		// that distance grows.
		double latitude = phi - Math.pow(easting-E0, 2)*VII 
				+ Math.pow(easting-E0, 4)*VIII 
				- Math.pow(easting-E0, 6)*IX;
		
		double longitude = lambda0 + (easting-E0)*X 
				- Math.pow(easting-E0, 3)*XI 
				+ Math.pow(easting-E0, 5)*XII 
				- Math.pow(easting-E0, 7)*XIIA;
		
		// Degrees on the projection's own ellipsoid; a datum change needs convertEllipsoidDatum.
		return new Coordinate((180.0 / Math.PI) * latitude, (180.0 / Math.PI) * longitude);
	}
	
	/**
	 * Calculate the tranverse mercator transformation of the longitude and latitude,
	 * giving a grid reference.
	 */
	public static GridReference calculateGridReference(Coordinate location, ProjectionType projectionType)	{

		Projection projection = ProjectionConverter.projectionForType(projectionType);
		Ellipsoid ellipsoid = ProjectionConverter.ellipsoid(projection.ellipsoid);
		
		final double a = ellipsoid.semiMajor;
		final double b = ellipsoid.semiMinor;
		final double F0 = projection.centralMeridianScale; // Scale factor on central meridian.
		final double phi = location.latitude * (Math.PI / 180);
		final double lambda = location.longitude * (Math.PI / 180);
		final double N0 = projection.originNorthings, E0 = projection.originEastings; // True origin.
		final double phi0 = projection.originLatitude * (Math.PI / 180);
		final double lambda0 = projection.originLongitude * (Math.PI / 180); // True origin.
		final double n = (a-b)/(a+b), n2 = n*n, n3 = Math.pow(n, 3);
		
		// Meridional arc.
		class MClass {
			double M(double phi) {return b * F0 *(
					(1 + n + (5.0/4)*n2 + (5.0/4)*n3) * (phi-phi0) 
					- (3*n + 3*n2 + (21.0/8)*n3) * Math.sin(phi-phi0) * Math.cos(phi+phi0) 
					+ ((15.0/8)*n2 + (15.0/8)*n3) * Math.sin(2*(phi-phi0)) * Math.cos(2*(phi+phi0)) 
					- (35.0/24)*n3 * Math.sin(3*(phi-phi0)) * Math.cos(3*(phi+phi0))
					);}
		}
		MClass mClass = new MClass();
		double eSq = (a*a-b*b) / (a*a);
		double nu = a*F0 * Math.pow(1-eSq*Math.sin(phi)*Math.sin(phi), -0.5);
		double rho = a*F0*(1-eSq) * Math.pow(1-eSq*Math.sin(phi)*Math.sin(phi), -1.5);
		double eta2 = nu/rho - 1;
		
		// Northing on the central meridian before the longitude terms are added.
		double I = mClass.M(phi) + N0;
		// Evaluates left to right as (nu/2)·sinφ·cosφ, and likewise in the next two terms.
		double II = nu / 2*Math.sin(phi)*Math.cos(phi);
		double III = nu / 24*Math.sin(phi)*Math.pow(Math.cos(phi), 3) 
				* (5 - Math.pow(Math.tan(phi), 2) + 9*eta2);
		double IIIA = nu / 720*Math.sin(phi)*Math.pow(Math.cos(phi), 5) 
				* (61 - 58*Math.pow(Math.tan(phi), 2) + Math.pow(Math.tan(phi), 4));
		double IV = nu * Math.cos(phi);
		double V = nu/6 * Math.pow(Math.cos(phi), 3) * (nu/rho - Math.pow(Math.tan(phi), 2));
		double VI = nu/120 * Math.pow(Math.cos(phi), 5) 
				* (5 - 18*Math.pow(Math.tan(phi), 2) + Math.pow(Math.tan(phi), 4) 
				+ 14*eta2 - 58*Math.pow(Math.tan(phi), 2)*eta2);
		
		// N and E are the two projection grid coordinates.
		double northing = I + II*Math.pow(lambda-lambda0, 2) 
				+ III*Math.pow(lambda-lambda0, 4) 
				+ IIIA*Math.pow(lambda-lambda0, 6);
		double easting = E0 
				+ IV*(lambda-lambda0) 
				+ V*Math.pow(lambda-lambda0, 3) 
				+ VI*Math.pow(lambda-lambda0, 5);
		
		return new GridReference(easting, northing);
	}
	
	/**
	 * The ellipsoid.
	 * @param ellipsoidType
	 * @return The ellipsoid.
	 */
	static Ellipsoid ellipsoid(EllipsoidType ellipsoidType) {
		Ellipsoid ellipsoid = null;
		// A null type throws NullPointerException from the switch; every constant is covered, so
		// the result is never null.
		switch (ellipsoidType) {
		case ELLIPSOID_AIRY1830 : 
			// Indices must follow the order of the ellipsoids array.
			ellipsoid = ellipsoids[0]; 
			break;
		case ELLIPSOID_AIRY1830_MODIFIED : 
			ellipsoid = ellipsoids[1];
			break;
		case ELLIPSOID_INTL1924 : 
			ellipsoid = ellipsoids[2];
			break;
		case ELLIPSOID_GRS80 : 
			ellipsoid = ellipsoids[3];
			break;
		}
		return ellipsoid;		
	}
	
	/**
	 * The projection for a projection type.
	 * @param projectionType
	 * @return The projection.
	 */
	static Projection projectionForType(ProjectionType projectionType) {
		Projection projection = null;
		switch (projectionType) {
		// Indices must follow the order of the projections array.
		case PROJECTION_NATIONAL_GRID: projection = projections[0]; break;
		case PROJECTION_IRISH_GRID: projection = projections[1]; break;
		case PROJECTION_UTM_29: projection = projections[2]; break;
		case PROJECTION_UTM_30: projection = projections[3]; break;
		case PROJECTION_UTM_31: projection = projections[4]; break;
		}
		return projection;
	}
	
	/**
	 * Convert latitude and longitude based on one ellipsoid to another.
	 * @param location The latitude and longitude to convert.
	 * @param ellipsoidFrom The current ellipsoid.
	 * @param ellipsoidTo The target ellipsoid.
	 * @return The coordinate in the target ellipsoid.
	 */
	public static Coordinate convertEllipsoidDatum(Coordinate location, EllipsoidType ellipsoidFrom, EllipsoidType ellipsoidTo) {

		Ellipsoid from = ellipsoid(ellipsoidFrom);
		Ellipsoid to = ellipsoid(ellipsoidTo);
		
		double	a1 = from.semiMajor, b1 = from.semiMinor, 
				a2 = to.semiMajor, b2 = to.semiMinor;
		double e21 = (a1*a1 - b1*b1) / (a1*a1);     // e1²
		double e22 = (a2*a2 - b2*b2) / (a2*a2);     // e2²
		
		double phi = location.latitude * (Math.PI / 180);
		double lambda = location.longitude * (Math.PI / 180);
		
		// Radius of curvature in the prime vertical.
		double nu = a1 / Math.sqrt(1 - e21*Math.pow(Math.sin(phi), 2));
		// Convert polar coords to cartesian coords.
		double v1x = nu * Math.cos(phi) * Math.cos(lambda);
		double v1y = nu * Math.cos(phi) * Math.sin(lambda);
		double v1z = (1-e21) * nu * Math.sin(phi);
		
		// The cartesian vector sits in column 0, one component per row, in metres relative to the
		// source ellipsoid.
		Matrix v1Matrix = new Matrix(1, 3);
		v1Matrix.set(0, 0, v1x);
		v1Matrix.set(1, 0, v1y);
		v1Matrix.set(2, 0, v1z);

		// Helmert transform.
		double s =  -20.48940e-6, 
		// Rotations in radians.
		dx = 7.281901490265231e-07, 
		dy = 1.1974897923405538e-06, 
		dz = 4.082616008623402e-06;
		
		// coordinate transformations.
		Matrix tMatrix = new Matrix(1, 3);
		Matrix rMatrix = new Matrix(3, 3);
		
		tMatrix.set(0, 0, 446.448);
		tMatrix.set(1, 0, -125.157);
		tMatrix.set(2, 0, 542.060);
		
		// Small-angle rotation matrix with the scale change on the diagonal, so v2 = t + (1+s)·v1
		// plus the rotation terms.
		rMatrix.set(0, 0, 1 + s); rMatrix.set(0, 1, -dz); rMatrix.set(0, 2,  dy);
		rMatrix.set(1, 0,  dz); rMatrix.set(1, 1, 1 + s); rMatrix.set(1, 2, -dx);
		rMatrix.set(2, 0, -dy); rMatrix.set(2, 1,  dx); rMatrix.set(2, 2, 1+s);

		// Scale and rotation are applied before the translation is added.
		Matrix product = rMatrix.multiply(v1Matrix);
		Matrix v2Matrix = tMatrix.add(product);
		
		double v2x = v2Matrix.get(0, 0);
		double v2y = v2Matrix.get(1, 0);
		double v2z = v2Matrix.get(2, 0);

		// Convert cartesian coords back to latitude and longitude.
		double	p = Math.sqrt(v2x*v2x + v2y*v2y);
		// First estimate of the latitude, which the loop then refines with nu taken from the
		// target ellipsoid.
		phi = Math.atan2(v2z,  p * (1 - e22));
		
		// Starts at 2π, which no atan2 latitude can reach, so the loop always runs at least once.
		double phiPrime = 2 * Math.PI;
		
		// Iterate to obtain final value of the latitude.
		while (Math.abs(phi - phiPrime) > 4.0/ a2) {
			nu = a2 / Math.sqrt(1 - e22*Math.pow(Math.sin(phi), 2));
			phiPrime = phi;
			phi = Math.atan2(v2z + e22*nu*Math.sin(phi),  p);
		}
		
		// Longitude needs no iteration; atan2 gives a result in (-180°, 180°] once converted.
		lambda = Math.atan2(v2y, v2x);
		
		// Overwrites the caller's Coordinate, so the argument and the returned object are the same
		// instance.
		location.latitude = (180.0 / Math.PI) * phi;
		location.longitude = (180.0 / Math.PI) * lambda;
		
		return location;
	}
	
	/**
	 * Semi-major and semi-minor axes, in metres.
	 */
	final static class Ellipsoid {
		double semiMajor, semiMinor;
		public Ellipsoid(double a, double b) {
			semiMajor = a; semiMinor = b;
		}
	}
	
	/**
	 * Origin latitude and longitude are in degrees; the false origin is in metres.
	 */
	final static class Projection {
		double centralMeridianScale, originLatitude, originLongitude;
		double originEastings, originNorthings;
		EllipsoidType ellipsoid;
		public Projection(double centralMeridianScale, double originLatitude, 
				double originLongitude, double originEastings, double originNorthings,
				EllipsoidType ellipsoid) {
			this.centralMeridianScale = centralMeridianScale;
			this.originLatitude = originLatitude;
			this.originLongitude = originLongitude;
			this.originEastings = originEastings;
			this.originNorthings = originNorthings;
			this.ellipsoid = ellipsoid;
		}
	}
		
}
