/*
 * Holds a single shared set of campsite filter choices and turns it into fragments of SQL
 * where-clauses, each with the arguments to bind to it. Each filter section has an on/off flag and
 * a value. The ...Select and getConditions...(false) methods return clause text with "?"
 * placeholders. The ...ForSearch and getConditions...(true) methods return the matching bind
 * values, so a caller must take both from the same state and keep their order. Most setters raise
 * updateMap, which a caller reads through updateMap() and clears with mapUpdated().
 */
package cz.mivovik.campcz.filter;

import cz.mivovik.campcz.model.Vybaveni;
import cz.mivovik.campcz.model.regions.Region;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FilterData {

    /*
        * 1. Favourite
        * 2. Action offer
        * 3. Season
        * 4. Stars,
        * 5. Regions(CZ,SK)
    */

    private static FilterData instance;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private Boolean isSetted = false;

    /**
     * Minimum star count. getNumberOfStarsForSelect hands it out only while filterByStars is on.
     */
    private int numberOfStars = 0;

    // Equipment for selection
    private Vybaveni vybaveni = new Vybaveni();
    /**
     * Season bounds as day.month.year text, split on dots by getSezonaForSearch and parsed as
     * dd.MM.yyyy by parseDate.
     */
    private String seazonFrom = "",seazonTo = "";


    //Favourite
    private Boolean fauvorite = false;

    /**
     * Read by getActionOfferSelect and getActionOfferForSearch to decide whether the action_offer
     * clause is emitted.
     */
    private Boolean actionOffer = false;

    /**
     * Discount has no separate flag, so this value both switches the clause and counts in
     * isFilterTurnedOn.
     */
    private Boolean discount = false;

    /**
     * Like discount, this value is its own on/off switch.
     */
    private Boolean dogs = false;

    // AcitveFilters
    // If date filter is switched
    private boolean filterByDate = false;

    // If stars are switched
    private boolean filterByStars = false;

    // element in filter which is choosen
    private boolean filterByEquipment = false;
    /**
     * Gates getConditionsInternet, which reads the Internet choices from the same Vybaveni as the
     * equipment section.
     */
    private boolean filterByInternet = false;

    // Default value is not favourite
    private boolean filterByFavourite = false;

    /**
     * Kept equal to actionOffer by setActionOffer.
     */
    private boolean filterByActionOffer = false;

    /**
     * These two flags are only stored and reported here; the region clause builders use the
     * regions map alone.
     */
    private boolean filterByRegionsCZ = false;
    private boolean filterByRegionsSK = false;
    /**
     * Start true and are only stored and returned here.
     */
    private boolean isWholeSK = true;
    private boolean isWholeCZ = true;


    // Filtering Regions

    private HashMap<Integer,Boolean> regions = new HashMap<Integer,Boolean>();

    /**
     * Counts that are only stored here; their setters raise updateMap.
     */
    private Integer countRegCZ = 0;
    private Integer countRegSK = 0;


    /**
     * Its setter does not raise updateMap.
     */
    private Boolean sortedByGeo = false;

    // Set when a filter value changes, cleared once the map has been updated
    private Boolean updateMap = false;

    /**
     * Private, so instances come only from getInstance or reset.
     */
    private FilterData () {

    }

    /**
     * Creates the instance on first call and seeds both season bounds with today's date.
     * Calendar.MONTH is zero-based, hence the +1. Day and month are not padded, so day 5 of month
     * 3 gives "5.3.<year>".
     */
    public static FilterData getInstance() {
        if (FilterData.instance == null) {
            FilterData.instance = new FilterData();

            Calendar cal = Calendar.getInstance();
            // The setters raise updateMap, so a freshly created instance starts with updateMap
            // already true.
            FilterData.instance.setSeazonTo(cal.get(Calendar.DAY_OF_MONTH) + "." +(cal.get(Calendar.MONTH)+1) +"." +cal.get(Calendar.YEAR));
            FilterData.instance.setSeazonFrom(cal.get(Calendar.DAY_OF_MONTH) + "." +(cal.get(Calendar.MONTH)+1) +"." +cal.get(Calendar.YEAR));
        }
        return FilterData.instance;
    }

    /**
     * True when any listed flag is on, the Internet section's among them. Discount and dogs count
     * through their value fields, since they have no separate flag.
     */
    public boolean isFilterTurnedOn () {
        return filterByDate || filterByStars || filterByEquipment || filterByInternet || filterByFavourite || filterByActionOffer || discount || dogs || filterByRegionsCZ || filterByRegionsSK;
    }

    /**
     * The replacement skips the seeding done in getInstance, so its season strings are empty and
     * updateMap is false.
     */
    public static void reset () {
        FilterData.instance = new FilterData();
    }


    public Boolean getIsSetted() {
        return isSetted;
    }

    public void setIsSetted(Boolean isSetted) {
        this.isSetted = isSetted;
    }

    /*
    * FAVOURITE
    * */



    public Boolean getFauvorite () {return fauvorite;};

    /**
     * Sets the favourite flag and value together. setFilterByFavourite changes only the flag,
     * while getFauvoriteSelect reads the value.
     */
    public void setFauvorite(Boolean fauvorite) {
        this.filterByFavourite = fauvorite;
        this.updateMap = true;
        this.fauvorite = fauvorite;
    }

    public boolean isFilterByFavourite() {
        return filterByFavourite;
    }

    /*
    *   REGIONS CZ and SK
    */

    public boolean isFilterByRegionsCZ() {
        return filterByRegionsCZ;
    }

    public void setFilterByRegionsCZ(boolean filterByRegionsCZ) {
        this.filterByRegionsCZ = filterByRegionsCZ;
        this.updateMap = true;
    }

    public boolean isFilterByRegionsSK() {
        return filterByRegionsSK;
    }

    public void setFilterByRegionsSK(boolean filterByRegionsSK) {
        this.filterByRegionsSK = filterByRegionsSK;
        this.updateMap = true;
    }

    /*
        DISCOUNTS
    */
    public Boolean getDiscount() {
        return discount;
    }

    /**
     * Raises updateMap before storing, as most setters here do.
     */
    public void setDiscount(Boolean discount) {
        this.updateMap = true;
        this.discount = discount;
    }

    /*
        DOGS
   */
    public Boolean getDogs() {
        return dogs;
    }

    public void setDogs(Boolean dogs) {
        this.updateMap = true;
        this.dogs = dogs;
    }


    /*
        ACTION OFFER
  */
    public Boolean getActionOffer() {
        return actionOffer;
    }

    /**
     * Keeps the action-offer value and flag equal.
     */
    public void setActionOffer(Boolean actionOffer) {
        this.updateMap = true;
        this.actionOffer = actionOffer;
        this.filterByActionOffer = actionOffer;
    }

    public void setFilterByFavourite(boolean filterByFavourite) {
        this.updateMap = true;
        this.filterByFavourite = filterByFavourite;
    }

    /*
        EQUIPMENT
    */

    public Vybaveni getVybaveni() {
        return vybaveni;
    }
    /**
     * Edits the held Vybaveni in place rather than replacing it. The meaning of who is defined by
     * setVybaveniByNuber.
     */
    public void changeEquipmen (Integer who, boolean value) {
        this.updateMap = true;
        getVybaveni().setVybaveniByNuber(who,value);
    }
    /**
     * Replaces the reference, so later changeEquipmen calls edit the object passed in.
     */
    public void setVybaveni(Vybaveni vybaveni) {

        this.updateMap = true;
        this.vybaveni = vybaveni;
    }

    /*
    *  REGIONS SETTINGS
    */


    public Set < Integer > getALLRegions() {
        // HashMap.keySet is backed by the map, so removing from the returned set also removes
        // regions.
        return regions.keySet();
    }
    /**
     * Turns the region ids into strings in the map's iteration order. getRegionsSearchSelect
     * returns the same number of placeholders, so the two arrays line up while the map is
     * unchanged.
     */
    public String[] getRegionsForSearch () {

        Set < Integer > allRegs = getALLRegions();
        String ids [] = new String [allRegs.size()];
        int c = 0;
        for (Integer i : allRegs) {
            ids[c] = String.valueOf(i);
            c++;
        }
        return ids;
    }

    /**
     * Every element is the same clause, so only the count matters. An empty map gives an empty
     * array.
     */
    public String[] getRegionsSearchSelect () {
        String [] selects = new String [getALLRegions().size()];
        for (int i = 0; i < getALLRegions().size() ; i++) {
            selects[i] = "reg_ca_reg_id = ? ";
        }
        return selects;
    }


    /*
    * SEASON SETTINGS
    * */
    private String getSezonaForSearch (String date) { // d.M.yyyy -> month followed by two-digit day

        String [] data =  date.split("\\.");

        if (data[0].length() == 1 ) {data[0] = "0" + data[0];}

        return data[1] + data[0];
    }

    /**
     * Returns from and to, in the order of the two placeholders in getSezonaForSearchSelect. When
     * the date filter is off it returns an empty array, so a caller can append it unconditionally.
     */
    public String [] getSezonaForSearch() {
        String [] result ;
        if (this.filterByDate) {
            result = new String [] {getSezonaForSearch(seazonFrom),getSezonaForSearch(seazonTo)};
        } else {
            result = new String [0];
        }
        return result;
    }
    /**
     * Compares the month-day numbers. With from 601 and to 815, from <= to and a plain range
     * clause is used. With from 1101 and to 215 the range wraps the year end: the second clause
     * matches rows whose own period wraps, or rows with openfrom 101 and opento 1231 (first to
     * last day of the year in this encoding).
     */
    public String getSezonaForSearchSelect() {

        if (this.filterByDate) {

            Integer from = Integer.valueOf(getSezonaForSearch(seazonFrom));
            Integer to = Integer.valueOf(getSezonaForSearch(seazonTo));


            if (from <= to) {
                return "and openfrom<=? and opento>=?";
            } else if (from > to) {
                return "and ((openfrom<=? and opento>=? and opento<openfrom ) or (openfrom = 101 and opento = 1231))";
            };

        }
            // Reached only when the date filter is off.
            return "";
    }

    /*
    *   FAVOURITES
    *
    */


    public String getFauvoriteSelect() {
       // Emits the clause from the value, not from filterByFavourite. Its single placeholder pairs
       // with getFauvoriteForSearch's "1".
       if (this.fauvorite) {
           return " and favourite = ?";
       }
       return "";
    }

    public String getActionOfferSelect () {
      if( this.actionOffer) {
          return " and action_offer = ?";
      }
        return "";
    }

    /**
     * Bound with "0" from getDiscountForSearch, so it keeps rows whose discount column is not 0.
     */
    public String getDiscountSelect () {
        if( this.discount) {
            return " and discount <> ?";
        }
        return "";
    }

    /**
     * Bound with "0", keeping rows whose psipovoleni column is not 0.
     */
    public String getDogsSelect () {
        if( this.dogs) {
            return " and psipovoleni <> ?";
        }
        return "";
    }

    /**
     * One value for the one placeholder of the clause, or none when the clause is empty.
     */
    public String [] getFauvoriteForSearch () {
        if (this.fauvorite) {
            return new String [] {"1"};
        }
        return new String [0];
    }

    public String [] getActionOfferForSearch () {
        if (this.actionOffer) {
            return new String [] {"1"};
        }
        return new String [0];
    }

    public String [] getDiscountForSearch () {
        if (this.discount) {
            return new String [] {"0"};
        }
        return new String [0];
    }

    public String [] getDogsForSearch () {
        if (this.dogs) {
            return new String [] {"0"};
        }
        return new String [0];
    }

    /*
    *  Avaliable
    * */

    public void setSeazonFrom(String seazonFrom) {
        this.updateMap = true;
        this.seazonFrom = seazonFrom;
    }

    public String getSeazonFrom() {
        return seazonFrom;
    }


    /**
     * Milliseconds since the epoch for the start bound, or null if the text does not parse.
     */
    public Long getSeazonFromTimeStamp ()  {
        return parseDate(seazonFrom);
    }

    public String getSeazonTo() {
        return seazonTo;
    }

    public Long getSeazonToTimeStamp ()  {
       return parseDate(seazonTo);
    }

    /**
     * Builds a new SimpleDateFormat on each call and uses the default time zone. When parsing, the
     * pattern accepts single-digit days and months like those from getInstance. A ParseException
     * is printed and null is returned.
     */
    private Long parseDate (String date) {
        Long timestamp = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            timestamp = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
    public void setSeazonTo(String seazonTo) {
        this.updateMap = true;
        this.seazonTo = seazonTo;
    }

    public int getNumberOfStars() {
        return numberOfStars;
    }

    /**
     * Returns 0 while the stars filter is off, whatever numberOfStars holds.
     */
    public int getNumberOfStarsForSelect() {
        if (this.filterByStars) {
            return numberOfStars;
        }
        return 0;
    }

    public void setNumberOfStars(int numberOfStars) {
        this.updateMap = true;
        this.numberOfStars = numberOfStars;
    }

    public boolean isFilterByDate() {
        return filterByDate;
    }

    public void setFilterByDate(boolean filterByDate) {
        this.updateMap = true;
        this.filterByDate = filterByDate;
    }

    public boolean isFilterByStars() {
        return filterByStars;
    }

    public void setFilterByStars(boolean filterByStars) {
        this.updateMap = true;
        this.filterByStars = filterByStars;
    }

    public boolean isFilterByEquipment() {
        return filterByEquipment;
    }

    public void setFilterByEquipment(boolean filterByEquipment) {
        this.updateMap = true;
        this.filterByEquipment = filterByEquipment;
    }

    public boolean isFilterByInternet() {
        return filterByInternet;
    }

    public void setFilterByInternet(boolean filterByInternet) {
        this.updateMap = true;
        this.filterByInternet = filterByInternet;
    }

    public Boolean getSortedByGeo() {
        return sortedByGeo;
    }

    public void setSortedByGeo(Boolean sortedByGeo) {
        this.sortedByGeo = sortedByGeo;
    }


    /**
     * Fills the two lists in step, so clause i pairs with value i. Calling with false and then
     * true gives the clauses and their "1" values in the same order. Both are empty when the
     * equipment filter is off or nothing is chosen.
     */
    public String [] getConditionsEquipment (boolean vals) {
        ArrayList<String> columnsVals = new ArrayList<> ();
        ArrayList<String> columns = new ArrayList<> ();
        if (this.filterByEquipment) {
            if (vybaveni.isBezPripojek()) {
                columnsVals.add("1");
                columns.add("bezpripojky = ?");
            }
            if (vybaveni.issPripojkouEl()) {
                columnsVals.add("1");
                columns.add("spripel = ?");
            }
            if (vybaveni.issPripojkouVody()) {
                columnsVals.add("1");
                columns.add("spripvody = ?");
            }
            if (vybaveni.issPropojkouKanal()) {
                columnsVals.add("1");
                columns.add("spripkan = ?");
            }
            if (vybaveni.isChatBezSocZar()) {
                columnsVals.add("1");
                columns.add("chatbezsoczar = ?");
            }
            if (vybaveni.isChatSeSocZar()) {
                columnsVals.add("1");
                columns.add("chatsesoczar = ?");
            }
            if (vybaveni.isPokBezSocZar()) {
                columnsVals.add("1");
                columns.add("pokbezsoczar = ?");
            }
            if (vybaveni.isPokSeSocZar()) {
                columnsVals.add("1");
                columns.add("poksesoczar = ?");
            }
            if (vybaveni.isMobDomy()) {
                columnsVals.add("1");
                columns.add("mobdomy = ?");
            }
            if (vybaveni.isKarKPronajmu()) {
                columnsVals.add("1");
                columns.add("carkpron = ?");
            }
            if (vybaveni.isVybStanyKPron()) {
                columnsVals.add("1");
                columns.add("vybstanykrpon = ?");
            }
            if (vybaveni.isPsiPovoleni()) {
                columnsVals.add("1");
                columns.add("psipovoleni = ?");
            }


        }
        String [] ret;
        if (vals) {
            ret = columnsVals.toArray(new String[columnsVals.size()]);
        } else {
            ret = columns.toArray(new String[columns.size()]);
        }
        return ret;
    }

    /**
     * Same paired-list scheme as getConditionsEquipment, over the three Internet options and gated
     * by filterByInternet.
     */
    public String [] getConditionsInternet (boolean vals) {
        ArrayList<String> columnsVals = new ArrayList<> ();
        ArrayList<String> columns = new ArrayList<> ();

        if (this.filterByInternet) {
            if (vybaveni.isInternetPoint()) {
                columnsVals.add("1");
                columns.add("internetpoint = ?");
            }
            if (vybaveni.isWifiPoint()){
                columnsVals.add("1");
                columns.add("wifipoint = ?");
            }
            if (vybaveni.isWifiArea()){
                columnsVals.add("1");
                columns.add("wifiarea = ?");
            }
        }
        String [] ret;
        if (vals) {
            ret = columnsVals.toArray(new String[columnsVals.size()]);
        } else {
            ret = columns.toArray(new String[columns.size()]);
        }
        return ret;
    }


    /**
     * Returned whatever filterByStars holds. Its bind value comes from getNumberOfStarsForSelect.
     */
    public String getStarsForSearch () {
      return " and stars >= ?";
    }

    /**
     * ACTIONOFFER, SEASON_FROM and SEASON_TO have no case, so they yield false.
     */
    public boolean isFilterActiveByType (SubfilterType subfilterType) {
       boolean result = false;
        switch (subfilterType) {
            case SEASON: {
                result = isFilterByDate();
                break;
            }
            case STARS: {
                result = isFilterByStars();
                break;
            }
            case EQIPMENT: {
                result = isFilterByEquipment();
                break;
            }
            case INTERNET: {
                result = isFilterByInternet();
                break;
            }
            case FAUVORITE: {
                result = isFilterByFavourite();
                break;
            }
            case CZECH_REGION: {
                result = isFilterByRegionsCZ();
                break;
            }
            case SLOVAK_REGION: {
                result = isFilterByRegionsSK();
                break;
            }
        }
        return result;
    }


    /**
     * Only membership matters to isRegionChecked. Adding or removing regions does not raise
     * updateMap.
     */
    public void addRegion (Integer regionID) {
        regions.put(regionID,true);
    }
    public Boolean getRegion (Integer regionID) {
       return regions.get(regionID);
    }
    /**
     * Replaces the map reference; later adds and removes act on the map passed in.
     */
    public void setRegions(HashMap<Integer, Boolean> regions) {
        this.regions = regions;
    }

    public boolean isWholeSK() {
        return isWholeSK;
    }

    public void setWholeSK(boolean wholeSK) {
        this.updateMap = true;
        isWholeSK = wholeSK;
    }

    public boolean isWholeCZ() {
        return isWholeCZ;
    }

    public void setWholeCZ(boolean wholeCZ) {
        this.updateMap = true;
        isWholeCZ = wholeCZ;
    }

    public Integer getCountRegCZ() {
        return countRegCZ;
    }

    public void setCountRegCZ(Integer countRegCZ) {
        this.updateMap = true;
        this.countRegCZ = countRegCZ;
    }

    public Integer getCountRegSK() {
        return countRegSK;
    }

    public void setCountRegSK(Integer countRegSK) {
        this.updateMap = true;
        this.countRegSK = countRegSK;
    }

    /**
     * Removes each listed region's id; ids that are absent are ignored.
     */
    public void crearTheseRegions (List<Region> regionsList) {
        for(Region region : regionsList) {
            regions.remove(region.getId());
        }
    }

    public void removeRegion(Integer regionId) {
        regions.remove(regionId);
    }

    /**
     * True for any non-null entry, so a key mapped to false through setRegions also counts as
     * checked.
     */
    public Boolean isRegionChecked (Integer id) {
        if (regions.get(id) != null) {
            return true;
        }
        return false;
    }

    public Boolean updateMap() {
        return updateMap;
    }

    public void setUpdateMap(Boolean updateMap) {

        this.updateMap = updateMap;
    }

    /**
     * Clears the flag that the setters raise, once the map reflects the current filter.
     */
    public void mapUpdated () {
        this.updateMap = false;
    }


}
