/*
 * Converts java.util.Date values to and from strings in a map. FACTORY matches only when the raw
 * type is exactly Date and passes the BeanMapper's date pattern to the constructor. Writing uses
 * the configured pattern, or ISO-8601 in UTC when the pattern is null. Reading returns Date and
 * Calendar values directly. Any other value is parsed from its string form through a chain of
 * formats, ending in BeanMapperException if none match.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.BeanMapperException;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date 类型适配器
 */
public final class DateTypeAdapter implements TypeAdapter<Date> {
	  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
	    public <T> TypeAdapter<T> create(BeanMapper beanMapperContext, TypeToken<T> typeToken) {
	      @SuppressWarnings({"rawtypes","unchecked"})
	      TypeAdapter<T> typeAdapter = typeToken.getRawType() == Date.class 
	      	? (TypeAdapter<T>) new DateTypeAdapter(beanMapperContext.getDatePattern()) : null;
	      return typeAdapter;
	    }
	  };

	  private String datePattern;	  
	  private DateFormat dateFormat;
	  public DateTypeAdapter(String datePattern) {
		  this.datePattern = datePattern;
		  // A null pattern leaves dateFormat null, which switches putToMap to the ISO-8601 format.
		  if(this.datePattern != null){
			  this.dateFormat = new SimpleDateFormat(datePattern);
		  }
	  }

	  /**
	   * @return the datePattern
	   */
	  public String getDatePattern() {
	  	return datePattern;
	  }

	  /**
	   * @param datePattern the datePattern to set
	   */
	  public void setDatePattern(String datePattern) {
	  	this.datePattern = datePattern;
	  	// Rebuilds the formatter together with the pattern so the two stay consistent.
	  	this.dateFormat = datePattern == null ? null : new SimpleDateFormat(datePattern);
	  }
	  
	  private final DateFormat enUsFormat
      = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
	  private final DateFormat localFormat
      = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	  private final DateFormat iso8601Format = buildIso8601Format();

	  private static DateFormat buildIso8601Format() {
	    // The trailing Z is a quoted literal, not a zone field. The UTC time zone set below is
	    // what makes formatted and parsed values UTC.
	    DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	    iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return iso8601Format;
	  }
	  
	public void putToMap(Date value, String key, Map<String, Object> map) {
		try {
			if(value != null){			
				String dateFormatAsString = "";
				if(dateFormat != null){
					dateFormatAsString = dateFormat.format(value);
				}else{
					dateFormatAsString = iso8601Format.format(value);				
				}			
				// A null value writes nothing, so the key stays absent.
				map.put(key, dateFormatAsString);
			}
		} catch (Exception e) {			
			e.printStackTrace();
			// Any formatting failure is wrapped with the pattern in its message; with no pattern
			// set, the message shows null.
			throw new BeanMapperException(
	        "format date value with pattern \"" + datePattern + "\" failed", e);
		}		
	}

	public Date getFromMap(String key, Map<String, Object> from) {
		Object obj = from.get(key);
		if(obj != null){
			// Only an exact class match returns directly; a Date subclass falls through and is
			// parsed from its toString text.
			if(Date.class == obj.getClass()){
				return (Date)obj;
			}
			
			if(obj instanceof Calendar){
				return ((Calendar) obj).getTime();
			}
			
			// 依次尝试：指定格式、美式格式、ISO8601 格式、本地格式
			try{
			  // With no pattern set, the chain starts at the US format.
			  if (dateFormat == null)
			    throw new ParseException("no date pattern", 0);
				return dateFormat.parse(obj.toString());
			} catch (ParseException e) {
			  try {
			    return enUsFormat.parse(obj.toString());
			  } catch (ParseException e3) {
			    try {
			      return iso8601Format.parse(obj.toString());
			    } catch (ParseException e1) {
			      try {
			        return localFormat.parse(obj.toString());
			      } catch (ParseException e2) {
			          // Only the last failure, from the local format, is kept as the cause.
			          throw new BeanMapperException("parse date failed :" + obj.toString(), e2); 	        
			      }
			    }
			  }
			}		
		}
		
		return null;
	}

}
