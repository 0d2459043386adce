package kankan.wheel.widget.adapters;

/** A city in ChangeCityDialog's grid; only a clickable one can be picked. */
public class ChangeCityData {
    public int id;
    public String name;
    public boolean clickable;
}
