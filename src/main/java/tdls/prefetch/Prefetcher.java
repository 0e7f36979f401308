/*
 * Requests every foil after the current one in advance: run finds the position of foilId in the
 * foil container list, then hands a path and query for each later foil to the Prefetchable's
 * doPrefetch. setServlet, setIdVector and setParams must all be called before run, and the
 * volatile flag lets other threads poll progress through isRunning.
 */
package tdls.prefetch;

import java.util.Vector;

import tdls.db.FoilInfoContainer;

public class Prefetcher implements Runnable
{
	private Prefetchable localServlet;
	private String templateId;
	private String userProp;
	private String show;
	private String mode;
	private String agent;
	private int userId;
	private int fieldId;
	private int presId;
	private int foilId;
	private Vector foilIds;
	private volatile boolean thIsRunning = false;
	
	public boolean isRunning()
	{
		return thIsRunning;
	}

	public void run()
	{
		int current = 0;
		thIsRunning = true;
		for (int i = 0; i < foilIds.size(); i++)
		{
			FoilInfoContainer fic = (FoilInfoContainer)foilIds.elementAt(i);
			// With duplicate ids the last match wins; with no match current stays 0, so
			// prefetching starts at index 1.
			if (fic.id == foilId) {current = i;}
		}

		for (int j = current + 1; j < foilIds.size(); j++)
		{
			String path = "/" + templateId + "/middle.tdl";
			String query = userProp + "=" + userId + "&fld=" + fieldId + "&pres=" + presId + "&foil=" + ((FoilInfoContainer)foilIds.elementAt(j)).id + "&show=" + show + "&mode=" + mode;
			localServlet.doPrefetch(path, query, agent);
		}
		// Reached only if no doPrefetch call throws; otherwise isRunning keeps reporting true.
		thIsRunning = false;
	}

	public void setIdVector(Vector v) 
	{
		foilIds = v;
	}

	public void setParams(String templateId, String userProp, int userId, int fieldId, int presId, int foilId, String show, String mode, String agent)
	{
		this.templateId = templateId;
		this.userProp = userProp;
		this.show = show;
		this.mode = mode;
		this.userId  = userId;
		this.fieldId = fieldId;
		this.presId  = presId;
		this.foilId  = foilId;
		this.agent = agent;
	}

	public void setServlet(Prefetchable s)
	{
		localServlet = s;
	}
}
