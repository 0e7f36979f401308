package tdls.prefetch;

/**
  * The Prefetchable interface is implemented by all classes which are capable of performing
  * pre-fetching of data. It defines the method which will be called by the Prefetcher to 
  * perform the actual data prefetch.
  *
  */
public interface Prefetchable
{
	public void doPrefetch (String path, String query, String agent);
}
