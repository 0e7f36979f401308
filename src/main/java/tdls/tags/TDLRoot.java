package tdls.tags;

// The root tag of a TDL template

public class TDLRoot extends TDLTag {
}
