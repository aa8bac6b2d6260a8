/*
 * Geographic helpers. Distance gives the distance in metres between two latitude/longitude points
 * in degrees, using Vincenty's iterative inverse method on the WGS-84 ellipsoid. distFrom gives a
 * spherical haversine estimate, and GetChainage combines a position into one number. All methods
 * are static and share no state.
 */
package cyrebex.ccsvm.utility;

public class GPUtility {
	public static double Distance(double LAT1, double LON1, double LAT2, double LON2)
    {
        // WGS-84 semi-major axis and semi-minor axis in metres, and the flattening.
        double a = 6378137;
        double b = 6356752.3142;
        double f = 1 / 298.257223563;

        double L, U1, U2;
        double sinU1, sinU2, cosU1, cosU2;
        double sinLambda, cosLambda;
        double sinSigma = 0.0, cosSigma = 0.0, sigma = 0.0;
        double sinAlpha, cosSqAlpha = 0.0;
        double cos2SigmaM = 0.0, C;
        double lambda, lambdaP;
        double uSq, A, B, deltaSigma;
        double s;
        double distance =0.0;
        L = Math.toRadians(LON2 - LON1);

        // Reduced latitudes on the ellipsoid, from which the loop's sines and cosines are taken.
        U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(LAT1)));
        U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(LAT2)));

        sinU1 = Math.sin(U1);
        sinU2 = Math.sin(U2);
        cosU1 = Math.cos(U1);
        cosU2 = Math.cos(U2);

        lambda = L;
        // lambdaP starts at 2π so that the first convergence test fails whenever L is not 2π.
        lambdaP = 2 * Math.PI;
        int iterLimit = 20;
        // Because the counter is pre-decremented, the loop runs at most 19 passes; it stops once
        // lambda changes by no more than 1e-12.
        while (Math.abs(lambda - lambdaP) > 1e-12 && --iterLimit > 0)
        {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda) +
                    (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0)
            {
                // coincident points
                return 0;
            }

            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 for a line along the equator; this branch avoids dividing by zero.
            if(cosSqAlpha==0.0) {
                cos2SigmaM = 0;
            } else {
                cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            }

            C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha *
                    (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        }

        // An iterLimit of 0 means lambda did not converge within 19 passes, and 0 is returned as
        // the distance.
        if (iterLimit == 0)
        {
            distance = 0;
        }
        else
        {
            uSq = cosSqAlpha * (a * a - b * b) / (b * b);
            A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
            B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
            deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) -
                    B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));

            // The result is in metres, the unit of b.
            s = b * A * (sigma - deltaSigma);
            distance = s;
        }

        return distance;
    }

    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // The sphere radius is taken as the WGS-84 semi-minor axis.
        double earthRadius = 6356752.3142;//meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // The float cast keeps about seven significant digits; around 1,000 km, results fall on
        // steps of 0.125 m.
        double dist = (float) (earthRadius * c);

    return dist;
    }

	/**
	 * Float overload: the sums and product are done in float and then widened. For example, lat 10
	 * and lon 20 give 100 × 200 = 20000. In-range coordinates give values from 0 to 64800.
	 */
	public static double GetChainage(float LATITUDE, float LONGITUDE){
		return (90+LATITUDE)* (180+LONGITUDE);
	}
	
	public static double GetChainage(double LATITUDE, double LONGITUDE){
		return (90+LATITUDE)* (180+LONGITUDE);
	}
}
