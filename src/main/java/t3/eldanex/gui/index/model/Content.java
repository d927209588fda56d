package t3.eldanex.gui.index.model;

/**
 * The geospatial options of an index: the bounds and bit precision of a 2d index, the version of
 * a 2dsphere index and the bucket size of a geoHaystack index. A null value is not set.
 */
public class Content {

	/**
	 * Boxed so that null can mean unset. These are the 2d range, written as "min" and "max" in the
	 * spec.
	 */
	private Double lowerBound;
	private Double upperBound;
	private Integer bitPrecision;
	private Integer sphereVersion;
	/**
	 * Kept in the spec only; the index options do not carry it.
	 */
	private Double bucketSize;

	public Double getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(Double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public Double getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(Double upperBound) {
		this.upperBound = upperBound;
	}

	public Integer getBitPrecision() {
		return bitPrecision;
	}

	public void setBitPrecision(Integer bitPrecision) {
		this.bitPrecision = bitPrecision;
	}

	public Integer getSphereVersion() {
		return sphereVersion;
	}

	public void setSphereVersion(Integer sphereVersion) {
		this.sphereVersion = sphereVersion;
	}

	public Double getBucketSize() {
		return bucketSize;
	}

	public void setBucketSize(Double bucketSize) {
		this.bucketSize = bucketSize;
	}
}
