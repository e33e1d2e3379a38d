package biz.garvoza.openapi.common;

/**
 * Plain holder for truck attributes. The fields are public, so the accessors are optional.
 */
public class TruckInfo {
	public int weight;
	public int height;
	public int lenght;
	public int uturn;
	public int cartype;

	/**
	 * Sets every field to 0, which is also the Java default.
	 */
	public TruckInfo()
	{
		this.weight=0;
		this.height=0;
		this.lenght=0;
		this.uturn=0;
		this.cartype=0;
	}
	/**
	 * Values are stored as given, with no range checks.
	 */
	public TruckInfo(int weight, int height, int lenght, int uturn, int cartype)
	{
		this.weight=weight;
		this.height=height;
		this.lenght=lenght;
		this.uturn=uturn;
		this.cartype=cartype;
	}

	/**
	 * @return the cartype
	 */
	public int getCartype() {
		return cartype;
	}
	/**
	 * @param cartype the cartype to set
	 */
	public void setCartype(int cartype) {
		this.cartype = cartype;
	}
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * @return the lenght
	 */
	public int getLenght() {
		return lenght;
	}
	/**
	 * @param lenght the lenght to set
	 */
	public void setLenght(int lenght) {
		this.lenght = lenght;
	}
	/**
	 * @return the uturn
	 */
	public int getUturn() {
		return uturn;
	}
	/**
	 * @param uturn the uturn to set
	 */
	public void setUturn(int uturn) {
		this.uturn = uturn;
	}
	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}
}
