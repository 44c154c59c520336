package fabrica.ge.data;

import fabrica.ge.Ge;

/**
 * Maps numeric data types 0 to 253 to their Serializer. add also stamps the type onto the
 * serializer, so its frames carry it.
 */
public class Serializers {
	private final Serializer<?>[] serializers = new Serializer[254];
	
	public void add(int dataType, Serializer<?> serializer) {
		serializer.setDataType(dataType);
		this.serializers[serializer.dataType] = serializer;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializer> T get(int dataType) {
		try {
			return (T) serializers[dataType];
		} catch (ArrayIndexOutOfBoundsException e) {
			Ge.log.e("Unable to get serializer with ID: " + dataType);
			throw e;
		}
	}
}
