package cn.zenrevik.sing.mode.song;

/**
 * define global options for the song service
 */
public class SongOptions {

	/**
	 * 只用于伴奏
	 */
	public enum QualityLevel {
		
		/**
		 * Constant names are sent as the "quality" request value, so renaming one changes what the
		 * server receives.
		 */
		adaptive, 
		
		fluent, 
		
		/**
		 * standard quality
		 */ 
		standard, 
		
		/**
		 * high quality
		 */
		highquality, 
		
		perfect, 
		
		lossless,  
	}; 
	
	/**
	 * Constant names are sent as the "mode" request value.
	 */
	public enum FetchMode {
		
		/**
		 * mainly for play
		 */
		audition,
		
		/**
		 * mainly for save to local
		 */
		download,
	}
	
}
