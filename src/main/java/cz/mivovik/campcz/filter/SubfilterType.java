/*
 * Names the filter sections that isFilterActiveByType can be asked about.
 */
package cz.mivovik.campcz.filter;

public enum SubfilterType {
   SEASON, STARS, EQIPMENT, FAUVORITE, ACTIONOFFER, SEASON_FROM, SEASON_TO, CZECH_REGION, SLOVAK_REGION, INTERNET;
}
