/*
 * Builds a fixed encoder-decoder convolutional network for a 256×144 input. It first creates 32
 * tensors as ranges of one shared storage tensor, then uses layerFactory to register the layers
 * between them. The layers are an input layer, four conv-conv-maxpool stages that shrink 144×256
 * down to 9×16, two 96-channel convolutions, and four upsample-conv stages back up to 144×256. A
 * 4-channel convolution and an output layer finish the network. Three 2-part tensors join an
 * encoder result in their lower channels with a decoder result in their upper channels, so the
 * next convolution reads both with no copy. Every tensor read after the input layer is written by
 * a layer built before it.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import tensors.Tensor;

import builders.ConvLayerBuilder;
import builders.InputLayerBuilder;
import builders.OutputLayerBuilder;
import builders.PoolLayerBuilder;
import builders.TensorBuilder;
import builders.UpsampleLayerBuilder;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110 extends BaseNetwork {
    /**
     * Match the height and width of the input tensor shape (1, 4, 144, 256) built below.
     */
    public int getInputSizeX() { return 256; }
    public int getInputSizeY() { return 144; }
    public int getMaskChannel() { return 1; }

    /**
     * path goes only to the superclass; every shape, offset and layer setting in this constructor
     * is a constant.
     */
    public NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110(String path) {
        super(path);
        // Each tensor is assigned once and then only passed to layer builders. The numbering
        // follows declaration order, not storage order or data flow.
        Tensor __tensor_0;
        Tensor __tensor_1;
        Tensor __tensor_2;
        Tensor __tensor_3;
        Tensor __tensor_4;
        Tensor __tensor_5;
        Tensor __tensor_6;
        Tensor __tensor_7;
        Tensor __tensor_8;
        Tensor __tensor_9;
        Tensor __tensor_10;
        Tensor __tensor_11;
        Tensor __tensor_12;
        Tensor __tensor_13;
        Tensor __tensor_14;
        Tensor __tensor_15;
        Tensor __tensor_16;
        Tensor __tensor_17;
        Tensor __tensor_18;
        Tensor __tensor_19;
        Tensor __tensor_20;
        Tensor __tensor_21;
        Tensor __tensor_22;
        Tensor __tensor_23;
        Tensor __tensor_24;
        Tensor __tensor_25;
        Tensor __tensor_26;
        Tensor __tensor_27;
        Tensor __tensor_28;
        Tensor __tensor_29;
        Tensor __tensor_30;
        Tensor __tensor_31;

        // Shared storage; every tensor below occupies a range of it
        TensorBuilder weights_builder = layerFactory.newTensorBuilder();
        // Uses the same units as the fill sizes below. The highest range given out, tensor 31 at
        // 3649536 + 147456, ends at 3796992, and every other range lies below that.
        weights_builder.reserve(3944448);
        Tensor weights = weights_builder.build();
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            // Shapes read (batch, channels, height, width), and each fill size is their product: 4
            // × 144 × 256 = 147456. Ranges follow one another, so tensor 1 starts at 147456 and
            // tensor 2 at 147456 + 36864 = 184320.
            builder.shape(1, 4, 144, 256);
            builder.fill(weights, 0, 147456);
            __tensor_0 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 1, 144, 256);
            builder.fill(weights, 147456, 36864);
            __tensor_1 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 8, 144, 256);
            builder.fill(weights, 184320, 294912);
            __tensor_2 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            // Tensor 3 starts at 1069056 rather than right after tensor 2, because tensor 27's
            // 589824 elements are placed there: 479232 + 589824 = 1069056.
            builder.shape(1, 8, 72, 128);
            builder.fill(weights, 1069056, 73728);
            __tensor_3 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 72, 128);
            builder.fill(weights, 1142784, 147456);
            __tensor_4 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 36, 64);
            builder.fill(weights, 1585152, 36864);
            __tensor_5 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 36, 64);
            builder.fill(weights, 1622016, 73728);
            __tensor_6 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 18, 32);
            builder.fill(weights, 1843200, 18432);
            __tensor_7 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 18, 32);
            builder.fill(weights, 1861632, 36864);
            __tensor_8 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 18, 32);
            builder.fill(weights, 1898496, 36864);
            __tensor_9 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 9, 16);
            builder.fill(weights, 1935360, 9216);
            __tensor_10 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 96, 9, 16);
            builder.fill(weights, 1944576, 13824);
            __tensor_11 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 96, 9, 16);
            builder.fill(weights, 1958400, 13824);
            __tensor_12 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 96, 18, 32);
            builder.fill(weights, 1972224, 55296);
            __tensor_13 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 18, 32);
            builder.fill(weights, 2027520, 36864);
            __tensor_14 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 18, 32);
            builder.fill(weights, 2064384, 36864);
            __tensor_15 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 36, 64);
            builder.fill(weights, 2101248, 147456);
            __tensor_16 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 64, 36, 64);
            // 64-channel join buffer whose two 32-channel halves are aliased as tensors 18 and 19
            // below. It sits between tensor 6 and tensor 7 in storage.
            builder.fill(weights, 1695744, 147456);
            __tensor_17 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 36, 64);
            builder.fill(weights, 1695744, 73728);
            // The second alias argument counts channels. Half 0 starts at the parent's own offset,
            // and half 32 starts 32 × 36 × 64 = 73728 elements later at 1769472. The fill offsets
            // and alias channels must stay in step if a shape changes.
            builder.alias(__tensor_17, 0);
            __tensor_18 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 36, 64);
            builder.fill(weights, 1769472, 73728);
            builder.alias(__tensor_17, 32);
            __tensor_19 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 36, 64);
            builder.fill(weights, 2248704, 73728);
            __tensor_20 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 72, 128);
            builder.fill(weights, 2322432, 294912);
            __tensor_21 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 32, 72, 128);
            // 32-channel join buffer split into tensors 23 and 24, placed right after tensor 4 at
            // 1142784 + 147456.
            builder.fill(weights, 1290240, 294912);
            __tensor_22 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 72, 128);
            builder.fill(weights, 1290240, 147456);
            builder.alias(__tensor_22, 0);
            __tensor_23 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 72, 128);
            builder.fill(weights, 1437696, 147456);
            // The upper half starts 16 channels in: 1290240 + 16 × 72 × 128 = 1437696.
            builder.alias(__tensor_22, 16);
            __tensor_24 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 72, 128);
            builder.fill(weights, 2617344, 147456);
            __tensor_25 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 144, 256);
            builder.fill(weights, 2764800, 589824);
            __tensor_26 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 16, 144, 256);
            // 16-channel full-resolution join buffer split into tensors 28 and 29. It reuses no
            // storage, since it is placed right after tensor 2.
            builder.fill(weights, 479232, 589824);
            __tensor_27 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 8, 144, 256);
            builder.fill(weights, 479232, 294912);
            builder.alias(__tensor_27, 0);
            __tensor_28 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 8, 144, 256);
            builder.fill(weights, 774144, 294912);
            // The upper half starts 8 channels in: 479232 + 8 × 144 × 256 = 774144.
            builder.alias(__tensor_27, 8);
            __tensor_29 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 8, 144, 256);
            builder.fill(weights, 3354624, 294912);
            __tensor_30 = builder.build();
        }
        {
            TensorBuilder builder = layerFactory.newTensorBuilder();
            builder.shape(1, 4, 144, 256);
            // Last range, ending at 3796992.
            builder.fill(weights, 3649536, 147456);
            __tensor_31 = builder.build();
        }
        {
            InputLayerBuilder i = layerFactory.newInputLayer();
            // The input layer writes the 1-channel tensor 1, which only the output layer's skip
            // reads again. The convolutions start from tensor 0, the input layer's input.
            i.setOutput(__tensor_1);
            i.setInput(__tensor_0);
            i.setName("operation_INPUT.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_0);
            i.setOutput(__tensor_2);
            // A 3×3 kernel with padding 1 and stride 1 keeps the height and width unchanged, so
            // convolutions only change channel counts. Weights are (offset, count): 8 outputs × 4
            // inputs × 9 taps = 288, with 8 biases right after at 288.
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(0, 288);
            i.setBias(288, 8);
            i.setName("operation_Conv_in_0_0_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_2);
            // Writes the lower 8 channels of tensor 27. conv_out_0_7 later reads all 16 channels,
            // pairing this result with the decoder's tensor 29.
            i.setOutput(__tensor_28);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            // Parameter ranges are packed with no gaps: 296 = 288 + 8 biases, 576 = 8 × 8 × 9, and
            // the bias sits at 296 + 576 = 872. Changing any layer's channel count shifts every
            // later offset.
            i.setWeightsRange(296, 576);
            i.setBias(872, 8);
            i.setName("operation_Conv_in_0_1_M_M.float32");
            i.build();
        }

        {
            PoolLayerBuilder i = layerFactory.newPoolLayer();
            i.setInput(__tensor_28);
            i.setOutput(__tensor_3);
            // A 2×2 max pool with stride 2 and no padding halves each side, from 144×256 to
            // 72×128. All four pooled sizes are even, so no row or column is dropped.
            i.setKernel(2, 2);
            i.setPadding(0, 0, 0, 0);
            i.setStride(2, 2);
            i.setName("operation_MaxP_0_0.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_3);
            i.setOutput(__tensor_4);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(880, 1152);
            i.setBias(2032, 16);
            i.setName("operation_Conv_in_0_2_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_4);
            // Writes the lower 16 channels of tensor 22. Its weights are 16 × 16 × 9 = 2304.
            i.setOutput(__tensor_23);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(2048, 2304);
            i.setBias(4352, 16);
            i.setName("operation_Conv_in_0_3_M_M.float32");
            i.build();
        }

        {
            PoolLayerBuilder i = layerFactory.newPoolLayer();
            i.setInput(__tensor_23);
            i.setOutput(__tensor_5);
            i.setKernel(2, 2);
            i.setPadding(0, 0, 0, 0);
            i.setStride(2, 2);
            i.setName("operation_MaxP_0_1.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_5);
            i.setOutput(__tensor_6);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(4368, 4608);
            i.setBias(8976, 32);
            i.setName("operation_Conv_in_0_4_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_6);
            // Writes the lower 32 channels of tensor 17, which the pool below and conv_out_0_3
            // both read.
            i.setOutput(__tensor_18);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(9008, 9216);
            i.setBias(18224, 32);
            i.setName("operation_Conv_in_0_5_M_M.float32");
            i.build();
        }

        {
            PoolLayerBuilder i = layerFactory.newPoolLayer();
            i.setInput(__tensor_18);
            i.setOutput(__tensor_7);
            i.setKernel(2, 2);
            i.setPadding(0, 0, 0, 0);
            i.setStride(2, 2);
            i.setName("operation_MaxP_0_2.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_7);
            i.setOutput(__tensor_8);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(18256, 18432);
            i.setBias(36688, 64);
            i.setName("operation_Conv_in_0_6_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_8);
            i.setOutput(__tensor_9);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            // 64 × 64 × 9 = 36864 weights at 36688 + 64. The bias follows at 36752 + 36864 =
            // 73616.
            i.setWeightsRange(36752, 36864);
            i.setBias(73616, 64);
            i.setName("operation_Conv_in_0_7_M_M.float32");
            i.build();
        }

        {
            PoolLayerBuilder i = layerFactory.newPoolLayer();
            i.setInput(__tensor_9);
            i.setOutput(__tensor_10);
            i.setKernel(2, 2);
            i.setPadding(0, 0, 0, 0);
            i.setStride(2, 2);
            i.setName("operation_MaxP_0_3.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_10);
            i.setOutput(__tensor_11);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            // 64-to-96 convolution at the 9×16 bottom. Its 96 × 64 × 9 = 55296 weights start at
            // 73616 + 64 = 73680, right after conv_in_0_7's bias.
            i.setWeightsRange(73680, 55296);
            i.setBias(128976, 96);
            i.setName("operation_Conv_inter_0_0_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_11);
            i.setOutput(__tensor_12);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            // 96 × 96 × 9 = 82944 weights, with the bias at 129072 + 82944 = 212016.
            i.setWeightsRange(129072, 82944);
            i.setBias(212016, 96);
            i.setName("operation_Conv_inter_0_1_M_M.float32");
            i.build();
        }

        {
            UpsampleLayerBuilder i = layerFactory.newUpsampleLayer();
            i.setInput(__tensor_12);
            i.setOutput(__tensor_13);
            // Scale 2 doubles 9×16 to 18×32 and keeps all 96 channels, matching tensor 13's shape.
            i.setScale(2, 2);
            i.setName("operation_UpS_0_0.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_13);
            i.setOutput(__tensor_14);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            // Brings 96 channels back down to 64: 64 × 96 × 9 = 55296 weights.
            i.setWeightsRange(212112, 55296);
            i.setBias(267408, 64);
            i.setName("operation_Conv_out_0_0_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_14);
            i.setOutput(__tensor_15);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(267472, 36864);
            i.setBias(304336, 64);
            i.setName("operation_Conv_out_0_1_M_M.float32");
            i.build();
        }

        {
            UpsampleLayerBuilder i = layerFactory.newUpsampleLayer();
            i.setInput(__tensor_15);
            // Doubles 18×32 to 36×64, the resolution of tensor 17.
            i.setOutput(__tensor_16);
            i.setScale(2, 2);
            i.setName("operation_UpS_0_1.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_16);
            // Writes the upper 32 channels of tensor 17 (alias channel 32), beside conv_in_0_5's
            // encoder result in the lower half.
            i.setOutput(__tensor_19);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(304400, 18432);
            i.setBias(322832, 32);
            i.setName("operation_Conv_out_0_2_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            // Reads all 64 channels of tensor 17, so it must come after both conv_in_0_5 and
            // conv_out_0_2. Its weights are 32 × 64 × 9 = 18432.
            i.setInput(__tensor_17);
            i.setOutput(__tensor_20);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(322864, 18432);
            i.setBias(341296, 32);
            i.setName("operation_Conv_out_0_3_M_M.float32");
            i.build();
        }

        {
            UpsampleLayerBuilder i = layerFactory.newUpsampleLayer();
            i.setInput(__tensor_20);
            i.setOutput(__tensor_21);
            // Doubles 36×64 to 72×128 with 32 channels.
            i.setScale(2, 2);
            i.setName("operation_UpS_0_2.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_21);
            // Writes the upper 16 channels of tensor 22, beside conv_in_0_3's output.
            i.setOutput(__tensor_24);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(341328, 4608);
            i.setBias(345936, 16);
            i.setName("operation_Conv_out_0_4_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            // Reads both halves of tensor 22 as 32 channels and produces 16: 16 × 32 × 9 = 4608
            // weights.
            i.setInput(__tensor_22);
            i.setOutput(__tensor_25);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(345952, 4608);
            i.setBias(350560, 16);
            i.setName("operation_Conv_out_0_5_M_M.float32");
            i.build();
        }

        {
            UpsampleLayerBuilder i = layerFactory.newUpsampleLayer();
            i.setInput(__tensor_25);
            i.setOutput(__tensor_26);
            // Doubles 72×128 back to the full 144×256.
            i.setScale(2, 2);
            i.setName("operation_UpS_0_3.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_26);
            // Writes the upper 8 channels of tensor 27, beside conv_in_0_1's output in the lower
            // 8.
            i.setOutput(__tensor_29);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(350576, 1152);
            i.setBias(351728, 8);
            i.setName("operation_Conv_out_0_6_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            // Reads all 16 channels of tensor 27 and produces 8: 8 × 16 × 9 = 1152 weights at
            // 351736.
            i.setInput(__tensor_27);
            i.setOutput(__tensor_30);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setGroups(1);
            i.setWeightsRange(351736, 1152);
            i.setBias(352888, 8);
            i.setName("operation_Conv_out_0_7_M_M.float32");
            i.build();
        }

        {
            ConvLayerBuilder i = layerFactory.newConvLayer();
            i.setInput(__tensor_30);
            // Maps 8 channels to 4 at full resolution. Its 4 × 8 × 9 = 288 weights at 352896 and 4
            // biases at 353184 are the last parameter range any layer uses, ending at 353188.
            i.setOutput(__tensor_31);
            i.setKernel(3, 3);
            i.setPadding(1, 1, 1, 1);
            i.setStride(1, 1);
            i.setWeightsRange(352896, 288);
            i.setBias(353184, 4);
            i.setName("operation_pre_output.float32");
            i.build();
        }

        {
            OutputLayerBuilder i = layerFactory.newOutputLayer();
            // Takes the 4-channel tensor 31 as input and the input layer's 1-channel tensor 1 as a
            // skip, passed with argument 0.
            i.setInput(__tensor_31);
            i.setSkip(__tensor_1, 0);
            i.setName("operation_OUTPUT.float32");
            i.build();
        }

    }
}
