package unnamed; public class MainScreen {}
